package com.samsung.player.element.clock;

import com.samsung.player.element.prop.ClockElementProperties;

/**
 * Asset paths of a clock's dial and hand images, held as ClockElementProperties holds them.
 */
public class AnalogClockImages extends ClockElementProperties {
}
