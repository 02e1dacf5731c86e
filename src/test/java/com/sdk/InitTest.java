package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class InitTest extends GameTestCase {

    @Test
    public void theStartReportsTheDeviceAndTellsTheGameInitSucceeded() {
        startGame();
        assertNotNull(server.last("init/device"));
        assertEquals("true", unity("OnInitSdk"));
    }

    @Test
    public void aRefusingServerFailsTheInit() {
        server.refuseInit(true);
        startGame();
        assertEquals("false", unity("OnInitSdk"));
    }
}
