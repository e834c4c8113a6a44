package com.framework.ui.di;

/**
 * The name UiModule.initialize builds the UI graph by: DaggerUiComponent.builder().appModule(m).build()
 * gives the UiComponent, whose Builder holds the modules.
 */
public final class DaggerUiComponent {

    private DaggerUiComponent() {
    }

    public static UiComponent.Builder builder() {
        return new UiComponent.Builder((byte) 0);
    }
}
