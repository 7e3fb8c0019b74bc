#!/bin/bash
# Unpacks the support-library AARs (their classes onto the class path, their res/ beside the app's) and runs
# Debian's aapt to write R for the app and each library package, and the resources APK that Robolectric loads.
# Arguments: the build directory and the folder R goes to.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
gen=$2
mkdir -p "$target/aar" "$target/classes" "$gen"
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    ${extra:+--extra-packages "$extra"} -0 wav -F "$target/resources.ap_"
