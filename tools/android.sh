#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs, runs Debian's aapt over
# src/main/res and the libraries' res/, writes R.java, target/app.ap_ and Robolectric's
# test_config.properties. Needs aapt, android-framework-res and unzip (.ci/run installs them).
set -eu
base=$(cd "$1" && pwd); t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$fw" ]; then
  echo "aapt, unzip or $fw missing: apt-get install aapt android-framework-res unzip" >&2; exit 1
fi
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res="-S $base/src/main/res"; pkgs=""
for a in $(tr ':' ' ' < "$t/aars.txt"); do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
  -I "$fw" --extra-packages "${pkgs#:}" -J "$t/generated-sources/r" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
PROPS
