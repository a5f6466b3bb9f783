#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (classes onto the class paths),
# compiles and links their resources with the app's using Debian's aapt2, compiles the R classes
# and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/flat $T/gen $T/classes $T/test-classes

unpack() { # unpack <aar> <classes dir>
    local name d
    name=$(basename "$1" .aar)
    d=$T/aar/$name
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$1" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
        for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            aapt2 compile --dir "$d/res" -o "$T/flat/$name.zip"
        fi
    fi
}

packages=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$(basename "$aar" .aar)/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $T/test-aars/*.aar; do unpack "$aar" $T/test-classes; done

rm -rf $T/gen $T/app-res.zip && mkdir -p $T/gen
aapt2 compile --dir src/main/res -o $T/app-res.zip
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --java $T/gen --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o $T/resources.ap_ $T/flat/*.zip -R $T/app-res.zip
javac --release 11 -nowarn -d $T/classes $(find $T/gen -name '*.java')

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sybelor.teammaker
EOF
