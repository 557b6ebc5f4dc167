package app.dispatch

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainDispatcherTest {
    @Test
    fun coroutinesRunOnTheMainLooperAndDelayWithIt() {
        val looper = shadowOf(Looper.getMainLooper())
        val steps = mutableListOf<String>()
        val job = CoroutineScope(MainHandlers.main!!).launch {
            steps += "on main: " + (Looper.myLooper() == Looper.getMainLooper())
            delay(1000)
            steps += "after delay"
        }
        assertEquals(emptyList<String>(), steps)
        looper.idle()
        assertEquals(listOf("on main: true"), steps)
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(1, steps.size)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals("after delay", steps[1])
        assertTrue(job.isCompleted)
    }
}
