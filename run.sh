#!/usr/bin/env bash
# Starts the game in MicroEmulator on a 128x160 keypad phone, with the properties of its JAD;
# under Xvfb where there is no display. Extra JVM settings go in JAVA_OPTS (say -Dsensor.file=tilt.txt).
# The stand-in score server starts beside it on SCORE_PORT (8099), and the game's HTTP goes to it
# through the JVM's proxy settings; it stops when the game ends.
# --ads turns the ad network's stand-in on: a copy of the JAD whose AdNetwork is set.
set -e
cd "$(dirname "$0")"
[ -f target/MotoRacing3D2.jad ] || mvn -B -q package -DskipTests
JAD=target/MotoRacing3D2.jad
if [ "$1" = "--ads" ]; then
    JAD=target/MotoRacing3D2-ads.jad
    sed 's/^AdNetwork: .*/AdNetwork: placeholder/' target/MotoRacing3D2.jad > $JAD
fi
SCORE_PORT=${SCORE_PORT:-8099}
java -cp target/classes scoreserver.ScoreServer "$SCORE_PORT" &
SERVER=$!
JAVA_OPTS="$JAVA_OPTS -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$SCORE_PORT"
EMULATOR=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
COMMAND=(java $JAVA_OPTS -cp "$EMULATOR:device:target/classes" org.microemu.app.Main --device rendered/device.xml
         com.renderedideas.game.GameMIDlet --propertiesjad $JAD)
if [ -z "$DISPLAY" ]; then
    COMMAND=(xvfb-run -a "${COMMAND[@]}")
fi
"${COMMAND[@]}" &
trap "kill $SERVER $! 2>/dev/null" EXIT
wait $!
