// Stand-in for the WT framework's exit listener a game passes to the channel's exit; the channel
// here shows its own exit dialog and calls it back for nothing.
package com.wt.sdk.interfaces;

public interface ExitIAPListener {
}
