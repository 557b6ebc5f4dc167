package common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base for its screens.
 */
public abstract class CommonActivity extends AppCompatActivity {
}
