// Stand-in for the Facebook SDK's CallbackManager (Facebook, an outside social service, is not
// rebuilt): hands an activity result to the callback that a share dialog registered for the
// result's request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /** Returns true when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** The callbacks, by request code. */
    class Registry implements CallbackManager {
        public interface ResultCallback {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

        public void register(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
