#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R and the resource
# package with aapt, for javac and for Robolectric.
# Usage: build/resources.sh AAPT FRAMEWORK_RES_APK
set -e
aapt="$1"; framework="$2"
t=target
rm -rf "$t/aar-x" && mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test parts) go on the test class path
# (surefire adds target/aar-test-classes).
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  d="$t/aar-x/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/aar-test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
abs=$(pwd)
{
  echo "android_resource_apk=$abs/$t/resources.ap_"
  echo "android_merged_manifest=$abs/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.jalvetra.stream.car"
  [ -d src/main/assets ] && echo "android_merged_assets=$abs/src/main/assets"
} > "$t/test-classes/com/android/tools/test_config.properties"
