/*
 * Marker type that declares no fields, constructors or methods.
 */
package com.framework.ui.provisioning.model;

public final class EmptyState {}
