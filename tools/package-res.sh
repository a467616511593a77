#!/usr/bin/env bash
# Packages src/main/res and the manifest with Debian's aapt2, giving every resource the id that the
# committed R.java holds, and tells Robolectric where the package is (test_config.properties).
# Usage: package-res.sh FRAMEWORK_RES_APK BUILD_DIR MAVEN_LOCAL_REPOSITORY
set -euo pipefail
fw=$1; out=$2
cd "$(dirname "$0")/.."
mkdir -p "$out/res" "$out/generated-test-config/com/android/tools"
awk '/public static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+ = 0x/ && type != "styleable" {
       sub(";", "", $7); print "com.belvirix.Agriculture:" type "/" $5 " = " $7 }' \
  src/main/java/com/belvirix/Agriculture/R.java > "$out/res/stable-ids.txt"
rm -f "$out/res/compiled.zip"
aapt2 compile --dir src/main/res -o "$out/res/compiled.zip"
aapt2 link --stable-ids "$out/res/stable-ids.txt" -I "$fw" --manifest src/main/AndroidManifest.xml \
  -o "$out/app.ap_" "$out/res/compiled.zip"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.belvirix.Agriculture\n' \
  "$out/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$out/generated-test-config/com/android/tools/test_config.properties"
# androidx.test:monitor comes as an AAR, whose classes Maven leaves off the class path.
mkdir -p "$out/monitor"
unzip -o -q "$3/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d "$out/monitor"
