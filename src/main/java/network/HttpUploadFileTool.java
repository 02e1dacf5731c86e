package network;

/**
 * Made and initialised by SPGameSdk after a role report. No file and no upload request is named
 * anywhere in the SDK, so there is nothing for it to prepare or send.
 */
public class HttpUploadFileTool {

    /**
     * Does nothing, so it can be called any number of times.
     */
    public void init() {
    }
}
