/* Stand-in for DSBridge's CompletionHandler: returns an asynchronous method's value to the page; see DWebView. */
package wendu.dsbridge;

/**
 * Only complete(T); DSBridge's CompletionHandler also has complete() and setProgressData(T).
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
