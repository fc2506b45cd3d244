#!/usr/bin/env bash
# Called by the pom before compiling: unpacks the AARs that Maven copied, puts their classes on
# the main and test class paths, and runs Debian's aapt for R and the resource apk that
# Robolectric reads (see com/android/tools/test_config.properties).
set -euo pipefail
target=$1
aar=$target/aar
res=(); packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$aar/test-classes
    mkdir -p "$out"
    for f in "$aar/$scope"/*.aar; do
        [ -e "$f" ] || continue
        [ "$scope" = test ] && [ -e "$aar/main/${f##*/}" ] && continue
        d=$aar/unpacked/$(basename "$f" .aar)
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        [ "$scope" = main ] || continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    done
done
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$aar/test-classes/META-INF/MANIFEST.MF"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
