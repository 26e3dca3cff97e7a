#!/usr/bin/env bash
# Build step: compiles libnative-lib from src/main/cpp against Debian's FFmpeg, and links the FFmpeg
# names that MyApplication loads first (avcodec-57, avfilter-6, avutil-55, swresample-2, avformat-57)
# to Debian's libraries, all in the one folder given (the tests' java.library.path).
set -euo pipefail
base=$1 out=$2 java_home=$3
mkdir -p "$out"
lib() { ldconfig -p | awk -v n="lib$1.so." '$1 ~ "^"n {print $NF; exit}'; }
for pair in avcodec:avcodec-57 avfilter:avfilter-6 avutil:avutil-55 swresample:swresample-2 avformat:avformat-57; do
    ln -sf "$(lib "${pair%%:*}")" "$out/lib${pair#*:}.so"
done
src="$base/src/main/cpp/native-lib.c"
if [ ! -f "$out/libnative-lib.so" ] || [ "$src" -nt "$out/libnative-lib.so" ]; then
    gcc -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" "$src" \
        -o "$out/libnative-lib.so" -lavformat -lavcodec -lswresample -lavutil -lm
fi
