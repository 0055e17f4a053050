#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths, links the
# app's and the AARs' resources with Debian's aapt (R classes for the app and the libraries that
# read their own), and writes the properties through which Robolectric finds the linked resources.
# Arguments: the project folder and the build folder.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"

list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

# Unpacks one AAR and copies its classes (and bundled jars) into the given output folder.
unpack() {
    local aar=$1 out=$2 dir
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects <id name="x"/> in values files.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    return 0
}

res_args=(-S "$base/src/main/res")
packages=com.google.android.gms.common
assets=$target/merged-assets
rm -rf "$assets"
mkdir -p "$assets"
cp -r "$base/src/main/assets/." "$assets/"

main_aars=$(list "$target/aars-main.txt")
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
    dir=$aars/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        # lifecycle-runtime's R is already among the sources.
        if [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.runtime ]; then
            packages=$packages:$pkg
        fi
    fi
    if [ -d "$dir/assets" ]; then
        cp -r "$dir/assets/." "$assets/"
    fi
done

# AARs that only the tests use (androidx.test:monitor and the like).
for aar in $(list "$target/aars-test.txt"); do
    if ! grep -qxF "$aar" <<< "$main_aars"; then
        unpack "$aar" "$target/test-classes"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_" \
    "${res_args[@]}" \
    -A "$assets" \
    --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elvero.g1net.app
EOF
