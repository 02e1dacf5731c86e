package app.bridge;

import com.zaldenia.sdk.model.listener.IEmailBindResult;

import wendu.dsbridge.CompletionHandler;

/**
 * Answers the web page's bindEmail call with the result of the email binding: "success" or
 * "fail".
 */
public class EmailBindCallback implements IEmailBindResult {
    private final CompletionHandler<String> handler;

    public EmailBindCallback(CompletionHandler<String> handler) {
        this.handler = handler;
    }

    @Override
    public void resultBindEmailSuccess() {
        // The page receives exactly the literal "success" or "fail" and must compare against these
        // strings.
        handler.complete("success");
    }

    @Override
    public void resultBindEmailFail() {
        handler.complete("fail");
    }
}
