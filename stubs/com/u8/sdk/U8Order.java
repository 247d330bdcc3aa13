// Stand-in for the U8 framework's order of a single-game pay, the type U8InitListener's
// onSinglePayResult carries. This host makes no single-game pays.
package com.u8.sdk;

public class U8Order {
}
