#!/bin/sh
# Android side of the build, run by Maven in generate-sources with java.home as $1:
# unpacks the AARs Maven copied into target/aar onto the class path, links the app's and the
# AARs' resources with Debian's aapt into the resource APK that Robolectric loads (with each
# library's R at the final ids), and builds the JNI libraries into target/native.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/native
RES="-S src/main/res"
PACKAGES=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        # aapt (API 29) reads neither <id name=".."/> nor android:lStar (API 31), nor a format
        # given again to a framework attribute.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
            -e '/android:lStar/d' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
        RES="$RES -S $dir/res"
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
    -J $T/generated-sources/r --extra-packages "${PACKAGES#:}" -F $T/resources.ap_
# The app's own R.java files stay as they are: drop the generated copy.
rm -f $T/generated-sources/r/com/fenvotec/sammiautopre/R.java

JNI="-I$1/include -I$1/include/linux"
gcc -shared -fPIC -O2 $JNI src/main/jni/serial_port.c -o $T/native/libserial_port.so
gcc -shared -fPIC -O2 $JNI stubs/jni/zint_jni.c -lzint -o $T/native/libzint.so
