import com.teldeza.MainActivity;
import com.teldeza.PerpleSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric (mvn -Pstart test) and does the engine's part: it
 * listens for the game side's results and prints each one that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		PerpleSDK.setEngineListener((requestId, callbackId, status, info) ->
				System.out.println("engine <- " + requestId + "/" + callbackId + " " + status + " " + info));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName() + ", PerpleSDK main activity: "
				+ (PerpleSDK.getInstance().getMainActivity() == activity));
	}
}
