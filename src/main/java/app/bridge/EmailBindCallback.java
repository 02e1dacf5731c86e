package app.bridge;
public class EmailBindCallback implements com.zaldenia.sdk.model.listener.IEmailBindResult {
  public EmailBindCallback(wendu.dsbridge.CompletionHandler<String> h) {}
  public void resultBindEmailSuccess() {} public void resultBindEmailFail() {}
}
