#!/bin/bash
# Does the Android build's resource step for Maven: puts each AAR's classes on the class path,
# makes the R classes and the resource apk with aapt, and points Robolectric at them.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/assets $T/generated-sources/r
mkdir -p $T/classes $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=com.dravato.vnp2
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'assets/*' -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -d "$d/res" ]; then
        # Debian's aapt rejects <id name="..."/> in values
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        RES+=(-S "$d/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    # androidx.cardview.R is the project's own source file
    [ "$pkg" != androidx.cardview ] && PKGS="$PKGS:$pkg"
done
cp -r src/main/assets/. $T/assets/
PKGS=$(echo "$PKGS" | tr : '\n' | sort -u | tr '\n' : | sed 's/:$//')
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A $T/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.dravato.vnp2
PROPS
