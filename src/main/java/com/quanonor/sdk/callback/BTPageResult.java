package com.quanonor.sdk.callback;

import android.content.Intent;

/**
 * Receives the game activity's onActivityResult, so the SDK's own flows get their results.
 */
public interface BTPageResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
