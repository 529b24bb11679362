#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, then runs Debian's aapt over the app's
# res and the AARs' res (their classes go into target/classes): R.java for the app and each library package, and the resource APK Robolectric loads.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
res_args=(-S "$base/src/main/res")
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -q -o "$aar")
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
        # aapt v1 reads <item type="id"> but not the newer <id> tag.
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
packages=$(for m in "$aars"/*/AndroidManifest.xml; do
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"; done | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/generated-test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sound.amplifier.volume.booster
PROPS
