/*
 * Maps numeric weather codes to named conditions and back, grouped in hundreds by kind: 2xx
 * thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx atmosphere, 80x and 85x sky, and 9xx extreme
 * or wind. toWeatherConditions turns a code into a constant, and toString turns a constant back
 * into its code. isBadWeather sorts conditions into fair and bad weather.
 */
package com.ixmevex.animatedwidgets.model.entities;

public enum WeatherConditions {
    NoData (0),
    ThunderstormWithLightRain (200),
    ThunderstormWithRain (201),
    ThunderstormWithHeavyRain (202),
    LightThunderstorm (210),
    Thunderstorm (211),
    HeavyThunderstorm (212),
    RaggedThunderstorm (221),
    ThunderstormWithLightDrizzle (230),
    ThunderstormWithDrizzle (231),
    ThunderstormWithHeavyDrizzle (232),
    LightIntensityDrizzle (300),
    Drizzle (301),
    HeavyIntensityDrizzle (302),
    LightIntensityDrizzleRain (310),
    DrizzleRain (311),
    HeavyIntensityDrizzleRain (312),
    ShowerRainAndDrizzle (313),
    HeavyShowerRainAndDrizzle (314),
    ShowerDrizzle (321),
    LightRain (500),
    ModerateRain (501),
    HeavyIntensityRain (502),
    VeryHeavyRain (503),
    ExtremeRain (504),
    FreezingRain (511),
    LightIntensityShowerRain (520),
    ShowerRain (521),
    HeavyIntensityShowerRain (522),
    RaggedShowerRain (531),
    LightSnow (600),
    Snow (601),
    HeavySnow (602),
    Sleet (611),
    ShowerSleet (612),
    LightRainAndSnow (615),
    RainAndSnow (616),
    LightShowerSnow (620),
    ShowerSnow (621),
    HeavyShowerSnow (622),
    Mist (701),
    Smoke (711),
    Haze (721),
    SandDustWhirls (731),
    Fog (741),
    Sand (751),
    Dust (761),
    VolcanicAsh (762),
    Squalls (771),
    TornadoAtmosphere (781),
    SkyIsClearDay (800),
    /**
     * Night variants use the day code plus 50, for example SkyIsClearDay 800 and SkyIsClearNight
     * 850. Lookup compares codes rather than position, so declaring them out of numeric order is
     * harmless.
     */
    SkyIsClearNight (850),
    FewCloudsDay (801),
    FewCloudsNight (851),
    ScatteredCloudsDay (802),
    ScatteredCloudsNight (852),
    BrokenCloudsDay (803),
    BrokenCloudsNight (853),
    OvercastCloudsDay (804),
    OvercastCloudsNight (854),
    Tornado (900),
    TropicalStorm (901),
    Hurricane (902),
    Cold (903),
    Hot (904),
    Windy (905),
    Hail (906),
    Setting (950),
    Calm (951),
    LightBreeze (952),
    GentleBreeze (953),
    ModerateBreeze (954),
    FreshBreeze (955),
    StrongBreeze (956),
    HighWindNearGale (957),
    Gale (958),
    SevereGale (959),
    Storm (960),
    ViolentStorm (961),
    HurricaneAdditional (962);

    public static final String TAG = WeatherConditions.class.getSimpleName();

    /**
     * Set only by the constructor; it is what both toWeatherConditions and toString work on.
     */
    private int code;

    WeatherConditions(int weatherCode) {
        this.code = weatherCode;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. Any
     * unknown code falls back to NoData, for example 999 gives NoData, and 0 also gives NoData
     * through its own entry. Because the first match wins, a new constant that reuses an existing
     * code would never be returned.
     */
    public static WeatherConditions toWeatherConditions(int weatherCode) {
        WeatherConditions result = NoData;
        for (WeatherConditions w : WeatherConditions.values()) {
            if (w.code == weatherCode) {
                result = w;
                break;
            }
        }

        return result;
    }

    /**
     * Returns true for every condition except the listed clear and cloudy states, Setting (950),
     * and the calm and breeze range Calm 951 to StrongBreeze 956. So ModerateBreeze (954) gives
     * false, while HighWindNearGale (957), Gale (958) and NoData all give true.
     */
    public final boolean isBadWeather() {
        return this != SkyIsClearDay && this != SkyIsClearNight
                && this != FewCloudsDay
                && this != FewCloudsNight
                && this != ScatteredCloudsDay
                && this != ScatteredCloudsNight
                && this != BrokenCloudsDay
                && this != BrokenCloudsNight
                && this != OvercastCloudsDay
                && this != OvercastCloudsNight
                && this != Setting
                && this != LightBreeze
                && this != Calm
                && this != GentleBreeze
                && this != ModerateBreeze
                && this != FreshBreeze
                && this != StrongBreeze;
    }

    @Override
    public final String toString() {
        // Returns the numeric code, not the constant name, for example Drizzle gives "301".
        // Integer.parseInt of this string passed to toWeatherConditions gives back the same
        // constant.
        return Integer.toString(code);
    }
}
