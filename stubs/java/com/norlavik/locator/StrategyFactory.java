/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

public class StrategyFactory {

    public static CppVectorOfStrategies getProximityOnlyStrategies(InputManager inputManager) {
        CppVectorOfStrategies strategies = new CppVectorOfStrategies();
        strategies.add("proximity");
        return strategies;
    }

    public static CppVectorOfStrategies getBufferCombinerStrategies(InputManager inputManager) {
        CppVectorOfStrategies strategies = new CppVectorOfStrategies();
        strategies.add("fingerprint");
        strategies.add("proximity");
        strategies.add("buffer_combiner");
        return strategies;
    }
}
