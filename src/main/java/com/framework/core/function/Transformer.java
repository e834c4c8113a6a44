/*
 * Maps one input of type From to one output of type To.
 */
package com.framework.core.function;

public interface Transformer<From, To> {

    To transform(From from);

}
