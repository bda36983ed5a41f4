/*
 * Drives the app's network code against the local backend and checks both the data that arrives
 * and what the callers are handed. footage writes a seeded random file, and the upload tests then
 * compare it byte for byte with what the backend assembled in target/uploads. The resume test
 * splits one file's chunks across three UploadFileManager instances that share one upload key. It
 * sends the middle pair to an address that cannot be reached, then resends exactly the chunks the
 * handler reported as failed. The other tests cover the JSON handed to web callbacks, per-caller
 * cancelling in NetworkManager and stopping LoadingView.
 */
package com.evberex.controls;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;

import com.android.volley.toolbox.StringRequest;
import com.evberex.Harness;
import com.evberex.network.NetworkManager;
import com.evberex.network.fileupload.UploadDefinitions;
import com.evberex.network.fileupload.UploadFileManager;
import com.evberex.network.webservice.GenericWebService;
import com.evberex.network.webservice.PlacediveWebService;
import com.evberex.network.webservice.PlacediveWebServiceController;
import com.evberex.view.LoadingView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends Harness {

	/**
	 * Writes 3 × 524,288 + 1000 = 1,573,864 bytes into .placedivers on external storage. The fixed
	 * seed 7 gives the same bytes on every run. Any earlier upload of that name is deleted so the
	 * later comparison cannot pass on a stale file.
	 */
	private static byte[] footage(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".placedivers");
		dir.mkdirs();
		byte[] data = new byte[3 * 512 * 1024 + 1000];
		new Random(7).nextBytes(data);
		Files.write(new File(dir, name).toPath(), data);
		new File("target/uploads", name).delete();
		return data;
	}

	/**
	 * Throws if the backend never wrote the file, which happens until every chunk up to the end
	 * chunk has arrived.
	 */
	private static byte[] uploaded(String name) throws Exception {
		return Files.readAllBytes(new File("target/uploads", name).toPath());
	}

	@Test
	public void footageArrivesWholeInChunks() throws Exception {
		byte[] data = footage("clip.mp4");
		// The next line reads the result without waiting, so this test relies on the upload having
		// finished when the call returns.
		PlacediveWebServiceController.getWebService().uploadFootage("clip.mp4");
		assertArrayEquals(data, uploaded("clip.mp4"));
	}

	@Test
	public void failedChunksAreReportedAndResumedAlone() throws Exception {
		byte[] data = footage("part.mp4");
		String path = new File(Environment.getExternalStorageDirectory(), ".placedivers").getPath() + "/";
		// This manager has no handler and sends only chunks 0 and 1, so the file stays incomplete
		// on the backend.
		UploadFileManager first = new UploadFileManager(path, "part.mp4", null, null, new ArrayList<Integer>(Arrays.asList(0, 1)));
		first.upload();

		String endpoint = UploadDefinitions.UPLOAD_ENDPOINT;
		// The endpoint is swapped for one on port 1 of the loopback address so that chunks 2 and 3
		// cannot reach the backend and must be reported as failed.
		UploadDefinitions.UPLOAD_ENDPOINT = "http://127.0.0.1:1/uploader.php";
		UploadEventHandler handler = new UploadEventHandler();
		UploadFileManager second = new UploadFileManager(path, "part.mp4", handler, null, new ArrayList<Integer>(Arrays.asList(2, 3)));
		// Sharing the first manager's key makes these chunks part of the same upload rather than
		// the start of a new one.
		second.uploadKey = first.uploadKey;
		second.upload();
		// The endpoint is restored before any assertion runs, so a failing check cannot leave
		// later tests pointed at the unreachable address.
		UploadDefinitions.UPLOAD_ENDPOINT = endpoint;
		assertEquals(Arrays.asList(2, 3), handler.failed_chunks);
		assertFalse(new File("target/uploads/part.mp4").exists());

		// The handler's failed list is passed in as the chunk list, so only chunks 2 and 3 are
		// resent; together with the stored 0 and 1 they complete the file.
		UploadFileManager resumed = new UploadFileManager(path, "part.mp4", handler, null, handler.failed_chunks);
		resumed.uploadKey = first.uploadKey;
		resumed.upload();
		assertArrayEquals(data, uploaded("part.mp4"));
		assertEquals(2, handler.steps.size());
	}

	@Test
	public void webCallsHandTheBackendsJsonToTheirHandler() throws Exception {
		// The backend stores the debug environment under the form's gcm_key, and the check on
		// backend.debugEnvs below looks it up under this same value.
		StaticController.gcmKey = "debug-key";
		final JSONObject[] answers = new JSONObject[4];
		PlacediveWebService web = PlacediveWebServiceController.getWebService();
		web.goDebug(response -> answers[0] = response);
		web.autentify(response -> answers[1] = response);
		// A host under .invalid never resolves, and the test expects "NOC" for it. The call on
		// port 1 resolves but cannot connect, and the test expects "ERR" for that.
		new GenericWebService("http://unknown-host.invalid").post("x.php", new ArrayList<>(), response -> answers[2] = response);
		new GenericWebService("http://127.0.0.1:1").post("x.php", new ArrayList<>(), response -> answers[3] = response);
		waitFor(() -> answers[3] != null);

		assertEquals("OK", answers[0].getString("response"));
		assertEquals("release-alpha", backend.debugEnvs.get("debug-key"));
		// Each godebug.php form the backend received must carry the password given as
		// -Devberex.debugPassword.
		for (Map<String, String> form : backend.posts) {
			if (form.get("endpoint").equals("godebug.php")) {
				assertEquals(System.getProperty("evberex.debugPassword"), form.get("password"));
			}
		}
		assertEquals("OK", answers[1].getString("response"));
		assertEquals("NOC", answers[2].getString("response"));
		assertEquals("ERR", answers[3].getString("response"));
	}

	@Test
	public void networkManagerCancelsOnlyTheCallersRequests() {
		NetworkManager manager = NetworkManager.getInstance();
		// With the queue stopped, both requests stay pending, so cancelling is what decides their
		// state rather than a finished or failed response.
		manager.getRequestQueue().stop();
		StringRequest mine = new StringRequest("http://127.0.0.1:1/a", null, null);
		StringRequest other = new StringRequest("http://127.0.0.1:1/b", null, null);
		// Requests are tagged with the caller object, and cancelAll(this) must cancel only the
		// ones tagged with this test, not the one tagged with the other string.
		manager.execute(this, mine);
		manager.execute("another caller", other);
		manager.cancelAll(this);
		assertTrue(mine.isCanceled());
		assertFalse(other.isCanceled());
	}

	@Test
	public void loadingViewSpinsUntilStopped() {
		LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
		Animation spin = view.getAnimation();
		assertNotNull(spin);
		assertNotNull(view.getBackground());
		view.stop();
		assertEquals(View.GONE, view.getVisibility());
		// Animation.cancel sets the start time to Long.MIN_VALUE, so this shows that stop
		// cancelled the spin and did not only hide the view.
		assertEquals(Long.MIN_VALUE, spin.getStartTime());
	}
}
