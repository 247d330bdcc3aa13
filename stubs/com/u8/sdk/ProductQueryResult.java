// Stand-in for the U8 framework's product query result, the type U8InitListener's
// onProductQueryResult carries. This host makes no product queries.
package com.u8.sdk;

public class ProductQueryResult {
}
