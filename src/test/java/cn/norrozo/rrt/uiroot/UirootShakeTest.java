/*
 * Checks that shaking the device on the shake screen picks a class member and saves the pick. The
 * test registers an accelerometer with Robolectric's sensor manager and waits until the screen has
 * asked for the class's members. It then feeds accelerometer events and runs the main looper until
 * the stub store holds a quiz record. The saved record's student name is compared with the member
 * the stub server holds.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.meta.ShakeActivity;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootShakeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void shakingPicksAStudentOfTheClassAndRecordsThePick() {
        signIn(server, 10001);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen is built, so the screen finds a sensor to
        // listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeActivity shake = Drawn.check(Robolectric.buildActivity(ShakeActivity.class).setup().get());
        // the class's members arrive after its classes
        waitFor(() -> server.received().stream().anyMatch(r -> r.path.endsWith("classes/members")));
        // Running the main looper delivers the answers already received to the screen.
        shadowOf(Looper.getMainLooper()).idle();

        // Values of 20, 0 and 9.8 give a magnitude near 22.3, more than twice gravity at rest.
        SensorEvent jolt = SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[]{20f, 0f, 9.8f})
                .build();
        // the members' answer may still be on its way when the server has it: shake again until a pick is made
        waitFor(() -> {
            shadowOf(sensors).sendSensorEventToListeners(jolt);
            // Advancing the clock three seconds lets delayed work after each shake run before the
            // store is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return !server.store().table("quizRecords").isEmpty();
        });
        // Only the first saved record is read.
        assertEquals("Zhao Xiaoyu", server.store().table("quizRecords").get(0).get("studentName").getAsString());
        Drawn.check(shake);
    }
}
