package com.galrirel.haoapp;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import shopserver.ShopServer;

/**
 * Runs the app in Robolectric against the shop server's stand-in (stubs/server), which runs once
 * in this JVM outside the sandbox, so tests read the same state that the app's requests change
 * (fastjson, whose records the stand-in keeps, is shared with the app for that).
 * Each test starts from the stand-in's seed data, before HaoApp is created.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Started while the runner is built, before any test of the class runs.
        ShopServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These packages load once in the JVM, not per sandbox, so app and server share one copy
        // of their classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("shopserver.")
                .doNotAcquirePackage("com.alibaba.fastjson.")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Must precede super.beforeTest, which creates HaoApp.
        ShopServer.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
