#!/usr/bin/env bash
# Build step that Gradle's Android plugin would do: unpacks the aar libraries that Maven copied
# into target/aar, puts their classes into target/classes (as an APK's dex would hold them), and
# has aapt make R for the app and every library, and the binary resources Robolectric reads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
packages=(); resources=()
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        resources+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res \
    "${resources[@]}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
