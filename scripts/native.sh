#!/usr/bin/env bash
# Builds the JNI stand-in for the engine's native side (stubs/native/c2s_native.c) into
# <build.dir>/native/libc2snative.so with gcc. Usage: scripts/native.sh <build.dir>
set -euo pipefail
build_dir="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
src="$root/stubs/native/c2s_native.c"
out="$build_dir/native/libc2snative.so"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$(dirname "$out")"
if [ "$out" -nt "$src" ]; then
  exit 0
fi
gcc -shared -fPIC -O2 -Wall -Werror -I"$java_home/include" -I"$java_home/include/linux" -o "$out" "$src" -lpthread
