#!/usr/bin/env bash
# Starts the game in MicroEmulator on a 128x160 keypad phone, with the properties of its JAD;
# under Xvfb where there is no display. Extra JVM settings go in JAVA_OPTS (say -Dsensor.file=tilt.txt).
# --ads turns the ad network's stand-in on: a copy of the JAD whose AdNetwork is set.
set -e
cd "$(dirname "$0")"
[ -f target/MotoRacing3D2.jad ] || mvn -B -q package -DskipTests
JAD=target/MotoRacing3D2.jad
if [ "$1" = "--ads" ]; then
    JAD=target/MotoRacing3D2-ads.jad
    sed 's/^AdNetwork: .*/AdNetwork: placeholder/' target/MotoRacing3D2.jad > $JAD
fi
EMULATOR=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
COMMAND=(java $JAVA_OPTS -cp "$EMULATOR:device:target/classes" org.microemu.app.Main --device rendered/device.xml
         com.renderedideas.game.GameMIDlet --propertiesjad $JAD)
if [ -z "$DISPLAY" ]; then
    exec xvfb-run -a "${COMMAND[@]}"
fi
exec "${COMMAND[@]}"
