#!/bin/bash
# Packages src/main/AndroidManifest.xml, res/ and assets/ with Debian's aapt into the app's
# resource apk, with every resource at the id that src/main/java/com/galrirel/haoapp/R.java
# gives it (a public.xml written from R.java), fails where aapt's ids and R.java differ, and
# writes test_config.properties so that Robolectric loads that apk.
# Usage: build/aapt.sh OUTDIR   (OUTDIR is Maven's target/)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/res-merged" "$out/gen-r"
mkdir -p "$out/gen-r" "$out/test-classes/com/android/tools"
# The host names of the shop server's stand-in: 127.0.0.1 for target/, another loopback address
# for a build in another folder (-Dbuild.dir), so that builds can run side by side.
ip=127.0.0.1
[ "$out" = "$base/target" ] || ip=127.0.0.$(( $(echo "$out" | cksum | cut -d' ' -f1) % 200 + 2 ))
sed "s/^127\.0\.0\.1 /$ip /" "$base/stubs/hosts" > "$out/hosts"
cp -r "$base/src/main/res" "$out/res-merged"
mkdir -p "$out/res-merged/values"
python3 "$base/build/public_xml.py" "$base/src/main/java/com/galrirel/haoapp/R.java" "$out/res-merged" "$base/src/main/java" \
  > "$out/res-merged/values/public.xml"
assets="$base/src/main/assets"
[ -d "$assets" ] || { assets="$out/assets-empty"; mkdir -p "$assets"; }
aapt package -f -m --no-crunch -J "$out/gen-r" -M "$base/src/main/AndroidManifest.xml" -S "$out/res-merged" \
  -A "$assets" -I "$fw" -F "$out/resources.ap_"
python3 "$base/build/public_xml.py" --check "$base/src/main/java/com/galrirel/haoapp/R.java" "$out/gen-r/com/galrirel/haoapp/R.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.galrirel.haoapp
PROPS
