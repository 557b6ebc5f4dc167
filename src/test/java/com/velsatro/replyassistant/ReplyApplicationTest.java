/*
 * Checks that Robolectric creates the application and that both static accessors return that same
 * instance.
 */
package com.velsatro.replyassistant;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplyApplicationTest {
    @Test
    public void hostCreatesTheApplication() {
        assertSame(RuntimeEnvironment.getApplication(), ReplyApplication.currentInstance());
        assertSame(ReplyApplication.currentInstance(), ReplyApplication.getInstance());
    }
}
