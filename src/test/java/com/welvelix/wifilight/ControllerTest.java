package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControllerTest extends AppTest {
	static final String MAC = "ACCF23A10001";

	@Test
	public void selectingAControllerReadsItsLamps() throws Exception {
		clearFrames();
		selectController(MAC);
		assertTrue(frames(MAC, 0x01).size() > 0);
		assertEquals(1, SjsyApplication.ledDatas.HardWare[0]);
		assertEquals(3, SjsyApplication.ledDatas.HardWare[2]);
		assertEquals("0", SjsyApplication.deviceService.wifiLight_getMyDevice(MAC).selectid);
	}
}
