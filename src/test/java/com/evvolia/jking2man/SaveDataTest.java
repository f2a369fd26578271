/*
 * Checks that SaveData reads win, draw and lose counts from JSON and writes the same JSON and
 * bytes back, and that later partial, malformed or null input leaves earlier values as they were.
 */
package com.evvolia.jking2man;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

	@Test
	public void readsWinDrawLoseFromJsonAndWritesThemBack() {
		SaveData data = new SaveData();
		data.setData("{\"m_win\":3,\"m_draw\":1,\"m_lose\":2}");
		String json = "{\"m_win\":3,\"m_draw\":1,\"m_lose\":2}";
		assertEquals(json, data.toJsonString());
		assertArrayEquals(json.getBytes(), data.toBytes());
	}

	@Test
	public void badOrMissingJsonKeepsTheValues() {
		SaveData data = new SaveData();
		data.setData("{\"m_win\":3}");
		data.setData("{\"m_win\":");
		// The cast selects the String overload of setData.
		data.setData((String) null);
		// Only m_win was ever set, so draw and lose stay at zero, and the truncated and null
		// inputs change nothing.
		assertEquals("{\"m_win\":3,\"m_draw\":0,\"m_lose\":0}", data.toJsonString());
	}
}
