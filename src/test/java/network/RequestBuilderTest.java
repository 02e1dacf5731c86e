/*
 * Starts a local ApiServer before each test, stores the URL it returns in HttpConfig and builds a
 * JSON ApiService client on that URL, so calls made with maps from RequestBuilder.buildDevice
 * reach it; the server is stopped after each test. The tests check that a device report returns
 * code 200 with the init data and arrives at the server with its fields, that clearing the API URL
 * falls back to the default https hosts, and that a map changed after buildDevice returned it
 * draws code 10001.
 */
package network;

import static org.junit.Assert.assertEquals;

import com.zaldenia.sdk.ApiService;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.http.HttpResult;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    private ApiServer server;
    private ApiService api;

    @Before
    public void startServer() throws Exception {
        // The config has to be read first, because the app key handed to ApiServer on the next
        // line comes from getSdkParam().
        ConfigManager.CONFIG_MANAGER.readConfig(RuntimeEnvironment.getApplication());
        server = new ApiServer(ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey());
        // start() returns the server's URL, and the next line reads it back from HttpConfig, so
        // the client talks only to this local server.
        HttpConfig.HttpConfig.setApiServerUrl(server.start());
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theDeviceReportReachesTheServerAndBringsTheInitData() {
        Map<String, Object> device = new HashMap<>();
        device.put("uid", "device-1");
        device.put("other", "不填");
        device.put("gaid", null);
        HttpResult<InitBean> reply = api.reportDevice(RequestBuilder.buildDevice(device)).toBlocking().single();
        assertEquals(200, reply.getCode());
        assertEquals("device-1", reply.getData().getUid());
        assertEquals(1, reply.getData().getStatus());
        assertEquals("不填", server.last("init/device").get("other"));
        assertEquals("", server.last("init/device").get("gaid"));
    }

    @Test
    public void theDefaultServersAreReachedOverHttps() {
        // A null URL makes both getters give their default https hosts; @Before sets the URL again
        // for the next test.
        HttpConfig.HttpConfig.setApiServerUrl(null);
        assertEquals("https://api-server.sdk.example", HttpConfig.HttpConfig.getApiServerUrl());
        assertEquals("https://record.sdk.example", HttpConfig.HttpConfig.getUploadFileUrl());
    }

    @Test
    public void aFieldChangedAfterSigningIsRefused() {
        Map<String, Object> device = new HashMap<>();
        device.put("uid", "device-1");
        Map<String, String> fields = RequestBuilder.buildDevice(device);
        // The uid is altered after buildDevice built the map, and the server refuses it with code
        // 10001 inside an ordinary reply rather than failing the call.
        fields.put("uid", "device-2");
        assertEquals(10001, api.reportDevice(fields).toBlocking().single().getCode());
    }
}
