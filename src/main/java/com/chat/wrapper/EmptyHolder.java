/*
 * Carries no data, so an instance conveys only its own type.
 */
package com.chat.wrapper;

public final class EmptyHolder {}
