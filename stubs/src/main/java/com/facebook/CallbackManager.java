/*
 * Stand-in for the Facebook SDK's CallbackManager: it holds the callbacks that the login and the
 * dialogs registered, by request code, and hands each the FacebookScreen's answer that the host
 * forwards from onActivityResult.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Turns the data of a successful answer into the callback's result; throws FacebookException if it can't. */
    public interface Reader<T> {
        T read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <T> void register(int requestCode, FacebookCallback<T> callback, Reader<T> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    /** Returns false when no callback waits for this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        final FacebookCallback<T> callback;
        final Reader<T> reader;

        Registration(FacebookCallback<T> callback, Reader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            T result;
            try {
                if (data == null) {
                    throw new FacebookException("No answer from Facebook.");
                }
                result = reader.read(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }
}
