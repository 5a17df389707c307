#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs, links the resources with Debian's aapt into R.java
# and the resource apk that Robolectric loads, writes Robolectric's test config, and makes the key of the
# wallpaper server replacement (stubs/host).
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/stub-server"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    d="$t/aar/$name"
    unzip -qo "$aar" -d "$d"
    out="$t/classes"
    case "$name" in monitor-*|espresso-*) out="$t/test-classes" ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$d/res" ]; then
        # Debian's aapt does not take the short <id name="x"/> form.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.evleno.wallp.pro
EOF
k="$t/stub-server"
if [ ! -f "$k/trust.p12" ]; then
    keytool -genkeypair -keystore "$k/server.p12" -storetype PKCS12 -storepass changeit -alias server \
        -keyalg RSA -validity 3650 -dname CN=media.example \
        -ext SAN=dns:media.example,dns:www.wallpaper-server.example
    keytool -exportcert -keystore "$k/server.p12" -storepass changeit -alias server -file "$k/server.cer"
    keytool -importcert -noprompt -keystore "$k/trust.p12" -storetype PKCS12 -storepass changeit \
        -alias server -file "$k/server.cer"
fi
