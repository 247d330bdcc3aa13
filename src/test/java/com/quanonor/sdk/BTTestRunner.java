/*
 * A Robolectric runner that the tests here name in @RunWith. It changes only the class-loader
 * settings and starts from the defaults built for each test method, so the rest of Robolectric's
 * configuration is kept.
 */
package com.quanonor.sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Leaves org.apache.http to the real HttpClient jar instead of android-all's stale copies. */
public class BTTestRunner extends RobolectricTestRunner {

    public BTTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
