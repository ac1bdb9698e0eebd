#!/usr/bin/env bash
# Starts the game in MicroEmulator on a 128x160 keypad phone, with the properties of its JAD;
# under Xvfb where there is no display. Extra JVM settings go in JAVA_OPTS (say -Dsensor.file=tilt.txt).
set -e
cd "$(dirname "$0")"
[ -f target/MotoRacing3D2.jad ] || mvn -B -q package -DskipTests
EMULATOR=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
COMMAND=(java $JAVA_OPTS -cp "$EMULATOR:device:target/classes" org.microemu.app.Main --device rendered/device.xml
         com.renderedideas.game.GameMIDlet --propertiesjad target/MotoRacing3D2.jad)
if [ -z "$DISPLAY" ]; then
    exec xvfb-run -a "${COMMAND[@]}"
fi
exec "${COMMAND[@]}"
