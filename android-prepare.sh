#!/usr/bin/env bash
# 1. unzip every AAR copied by maven-dependency-plugin into target/aars/<groupId.artifactId-version>/
# 2. extract each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs: compile + test
#    class path) or target/test-classes (test AARs, e.g. androidx.test:monitor: test class path only)
# 3. aapt (v1): compile app + main-AAR resources into one resource APK (+ assets) and generate
#    R.java for the app package and for every AAR package that has resources (--extra-packages)
# usage: android-prepare.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
BASE=$1 OUT=$2 FW=$3
GEN=$OUT/generated-sources/aapt
rm -rf "$OUT/aars" "$GEN"
mkdir -p "$OUT/aars" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=(-S "$BASE/src/main/res")   # first -S wins: app resources override library ones
pkgs=()
for scope in main test; do
  classes=$OUT/classes
  [ "$scope" = test ] && classes=$OUT/test-classes
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$OUT/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes" -x 'META-INF/*'; fi
    done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then        # library code references <its package>.R
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
# assets sit in src/main/res-assets (after src/main/java in git order: line tools that stop at the
# first binary file still read the sources)
if [ -d "$BASE/src/main/res-assets" ]; then asset_args=(-A "$BASE/src/main/res-assets"); fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/app-resources.apk"
