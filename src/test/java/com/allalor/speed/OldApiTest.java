/*
 * Tests older helpers against the stub backend. They cover registration by the secure device id,
 * parsing server entries from a JSON array, and measuring download speed, both by a blocking check
 * and through a listener callback.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.allalor.speed.untity.ServerInfo;
import com.allalor.speed.untity.UserInfo;
import com.allalor.speed.user.User;
import com.allalor.speed.utils.JsonPraser;
import com.allalor.speed.utils.NetSpeed;
import com.allalor.util.DES;

import java.util.ArrayList;

import org.junit.Test;

public class OldApiTest extends AppTestBase {

	@Test
	public void userRegistersItsMobileIdOnce() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Cleared so that User reads the id just written to secure settings and not a value left
		// in this static by an earlier test.
		App.Android_IDs = null;
		UserInfo info = new User(app).register();
		assertEquals("a1b2c3d4", info.getUsername());
		// The stored password is expected to be the DES encryption of the id, trimmed.
		assertEquals(new DES().encrypt("a1b2c3d4").trim(), info.getPassword());
		assertTrue(info.toString(), info.toString().contains("errorCode=1, errorMsg=注册成功"));
		// A second register call with the same id must come back as already registered, errorCode
		// 2.
		info = new User(app).register();
		assertTrue(info.toString(), info.toString().contains("errorCode=2, errorMsg=该设备已注册"));
	}

	@Test
	public void serverInfosParseFromJsonArray() {
		ArrayList<ServerInfo> infos = JsonPraser.getServerInfos(
				"[{\"name\":\"一号\",\"address\":\"127.0.0.1\",\"url\":\"http://server.vendor.example:8080/ca.crt\"}]");
		assertEquals(1, infos.size());
		assertEquals("一号", infos.get(0).getName());
		assertEquals("127.0.0.1", infos.get(0).getAddress());
		assertEquals("http://server.vendor.example:8080/ca.crt", infos.get(0).getCertUrl());
		// Text that is not a JSON array gives null, not an empty list.
		assertNull(JsonPraser.getServerInfos("{not a list"));
	}

	@Test
	public void netSpeedMeasuresTestFile() {
		NetSpeed netSpeed = new NetSpeed();
		assertTrue(netSpeed.check("127.0.0.1:8080/test.file") > 0);
		// An address the stub doesn't answer on must give exactly 0 and must not throw.
		assertEquals(0f, netSpeed.check("127.0.0.2:8080/test.file"), 0f);

		// A one-element array lets the anonymous listener write the result; -1 means onFinish has
		// not run yet.
		float[] finished = { -1 };
		netSpeed.checkSyn("http://127.0.0.1:8080/test.file", new NetSpeed.OnCheckSpeedListener() {
			public void onChecking(float speed) {
			}

			public void onFinish(float speed) {
				finished[0] = speed;
			}
		});
		// The main looper is run until onFinish has stored a positive speed.
		waitFor(() -> finished[0] > 0);
	}
}
