#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes, their
# res/ is compiled with the app's by aapt into R (the app's and each library package's) and into
# target/resources.ap_, which Robolectric loads through test_config.properties. Test-scope AARs
# (target/aar-test) only give their classes, to target/test-classes.
# $1: the framework-res.apk that aapt links against.
set -e
T="$PWD/target"
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
libres=""
pkgs=""
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$T/classes"
    fi
    if [ -d "$dir/res" ]; then
        libres="$libres -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs:$pkg"
    fi
done
# androidx.test:monitor, which Robolectric needs, comes as an AAR too
for aar in "$T"/aar-test/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libres \
    -I "$1" --extra-packages "${pkgs#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zenrolix.zenrolix
PROPS
