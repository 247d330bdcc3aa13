// Stand-in for the U8 framework's exit listener: told when the game shows its own exit.
package com.u8.sdk.platform;

public interface U8ExitListener {
    void onGameExit();
}
