/*
 * Callback that receives one value; OneShotData.consumeOnce hands its data to it.
 */
package com.framework.ui;

public interface DataConsumer<Data> {
    void consume(Data data);
}
