package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;

/**
 * This class encapsulates asynchronous tasks for updating UI settings
 */
public final class UiSettingsTasks
{
    /**
     * A task to change the boolean value of a particular setting
     */
    public abstract static class BooleanSettingTask
            extends AsyncTask<Object, Object, Object>
    {
        /**
         * Subclasses write one boolean setting in doInBackground, on a worker thread, and this
         * base refreshes the fragment once the write has finished.
         */
        protected final WidgetSettingsAccessor settings;
        protected final boolean enabled;
        private final UiSettingsFragment fragment;

        /**
         * Constructor
         *
         * @param enabled  the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public BooleanSettingTask(boolean enabled, UiSettingsFragment fragment,
                                  WidgetSettingsAccessor settings)
        {
            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        /**
         * AsyncTask calls this on the main thread only after doInBackground has returned, so
         * updateUiState reads the value already stored; the fragment reference is held until then.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            this.fragment.updateUiState();

            super.onPostExecute(result);
        }
    }

    /**
     * A task to change the boolean value of "run animation for specified time" setting
     */
    public final static class RunAnimationTask
            extends AsyncTask<Object, Object, Object>
    {
        /**
         * Same write-then-refresh shape as BooleanSettingTask but extends AsyncTask directly, so
         * it needs its own onPostExecute; enabled is private here, unlike in the base class.
         */
        protected final WidgetSettingsAccessor settings;
        private final  boolean enabled;
        private final UiSettingsFragment fragment;

        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public RunAnimationTask(boolean enabled, UiSettingsFragment fragment, WidgetSettingsAccessor settings)
        {
            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        /**
         * Runs off the main thread; the null result carries nothing, since the UI is rebuilt from
         * the stored settings afterwards.
         */
        @Override
        protected final Object doInBackground(Object[] objects)
        {
            this.settings.setRunAnimationForSpecifiedTime(this.enabled);

            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Reached only after setRunAnimationForSpecifiedTime has returned, so the refreshed UI
            // shows the new value.
            this.fragment.updateUiState();

            super.onPostExecute(result);
        }
    }

    /**
     * A task to change the boolean value of "start animation after screen unlock" setting
     */
    public final static class StartAnimationAfterScreenUnlockTask
            extends AsyncTask<Object, Object, Object>
    {
        /**
         * Extends AsyncTask directly, like RunAnimationTask, and keeps the same order: write in
         * the background, then refresh on the main thread.
         */
        private final boolean enabled;
        private final UiSettingsFragment fragment;

        protected final WidgetSettingsAccessor settings;

        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public StartAnimationAfterScreenUnlockTask(boolean enabled, UiSettingsFragment fragment,
                                                   WidgetSettingsAccessor settings)
        {
            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // Runs off the main thread; the fragment is refreshed only after this write returns.
            this.settings.setStartAnimationAfterScreenUnlock(this.enabled);

            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            this.fragment.updateUiState();

            super.onPostExecute(result);
        }
    }

    /**
     * A task to change the setting value of "show weather description"
     */
    public static final class ShowWeatherDescriptionTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowWeatherDescriptionTask(boolean enabled, UiSettingsFragment fragment,
                                          WidgetSettingsAccessor settings)
        {
            // All state lives in BooleanSettingTask; this subclass only decides which setter
            // doInBackground calls.
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            this.settings.setShowWeatherDescription(this.enabled);

            return null;
        }
    }

    /**
     * A task to change the setting value of "show min/max temperatures"
     */
    public final static class ShowMinMaxTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowMinMaxTask(boolean enabled, UiSettingsFragment fragment,
                              WidgetSettingsAccessor settings)
        {
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            this.settings.setShowMinMax(this.enabled);

            return null;
        }
    }

    /**
     * A task to change the setting value of "show clock"
     */
    public final static class ShowClockTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowClockTask(boolean enabled, UiSettingsFragment fragment,
                             WidgetSettingsAccessor settings)
        {
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Reads the inherited enabled field; no local copy is taken here.
            this.settings.setShowClock(enabled);

            return null;
        }
    }

    /**
     * A task to change the setting value of "show day"
     */
    public final static class ShowDayTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowDayTask(boolean enabled, UiSettingsFragment fragment,
                             WidgetSettingsAccessor settings)
        {
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            this.settings.setShowDay(enabled);

            return null;
        }
    }

    /**
     * A task to change the setting value of "show date"
     */
    public final static class ShowDateTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowDateTask(boolean enabled, UiSettingsFragment fragment,
                             WidgetSettingsAccessor settings)
        {
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            this.settings.setShowDate(enabled);

            return null;
        }
    }

    /**
     * A task to change the setting value of "show location"
     */
    public final static class ShowLocationTask
            extends BooleanSettingTask
    {
        /**
         * Constructor
         *
         * @param enabled the setting new boolean value
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public ShowLocationTask(boolean enabled, UiSettingsFragment fragment,
                                WidgetSettingsAccessor settings)
        {
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            this.settings.setShowLocation(enabled);

            return null;
        }
    }

    /**
     * A task to change the actual current background color
     */
    public final static class BackgroundColorTask
            extends AsyncTask<Object, Object, Object>
    {
        /**
         * Carries an int colour instead of a boolean, so it cannot reuse BooleanSettingTask and
         * repeats its fragment refresh.
         */
        protected final WidgetSettingsAccessor settings;
        protected final int backgroundColor;
        private final UiSettingsFragment fragment;

        /**
         * Constructor
         *
         * @param backgroundColor the background color to set up
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public BackgroundColorTask(int backgroundColor, UiSettingsFragment fragment, WidgetSettingsAccessor settings)
        {
            this.settings = settings;
            this.backgroundColor = backgroundColor;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // The colour int given to the constructor is passed through unchanged, on a worker
            // thread.
            this.settings.setBackgroundColor(this.backgroundColor);

            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Refresh happens on the main thread after the colour is stored, so the fragment shows
            // the new background colour.
            this.fragment.updateUiState();

            super.onPostExecute(result);
        }
    }

    /**
     * A task to change the actual current font color
     */
    public final static class FontColorTask
            extends AsyncTask<Object, Object, Object>
    {
        /**
         * Carries an int colour instead of a boolean, so it cannot reuse BooleanSettingTask and
         * repeats its fragment refresh.
         */
        protected final WidgetSettingsAccessor settings;
        protected final int fontColor;
        private final UiSettingsFragment fragment;

        /**
         * Constructor
         *
         * @param fontColor the font color to set up
         * @param fragment the ui fragment
         * @param settings a widget settings accessor
         */
        public FontColorTask(int fontColor, UiSettingsFragment fragment, WidgetSettingsAccessor settings)
        {
            this.settings = settings;
            this.fontColor = fontColor;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // The colour int given to the constructor is passed through unchanged, on a worker
            // thread.
            this.settings.setFontColor(this.fontColor);

            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Refresh happens on the main thread after the colour is stored, so the fragment shows
            // the new font colour.
            this.fragment.updateUiState();

            super.onPostExecute(result);
        }
    }
}
