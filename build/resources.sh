#!/usr/bin/env bash
# 解包 aar, 修正 aapt 10 不认的写法, 生成 R 和资源包, 编译空的 libtbs 替身
set -e
T="$1"
rm -rf "$T/aar-unpacked" && mkdir -p "$T/aar-unpacked" "$T/test-classes" "$T/native" "$T/aapt" "$T/generated-sources/aapt"
for aar in "$T"/aar/*/*.aar; do
    unzip -q -o "$aar" AndroidManifest.xml classes.jar 'libs/*' 'res/*' 'assets/*' -d "$T/aar-unpacked/$(basename "$aar" .aar)" || [ $? -eq 11 ]
done
for aar in "$T"/aar-test/*/*.aar; do
    unzip -p "$aar" classes.jar > "$T/aar-test.jar" 2>/dev/null && unzip -q -o "$T/aar-test.jar" -x 'META-INF/*' -d "$T/test-classes" || true
done
RES=""
PKGS=""
for d in "$T"/aar-unpacked/*; do
    [ -d "$d/res" ] || continue
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/"@id\//"@+id\//g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
gcc -shared -fPIC -o "$T/native/libtbs.so" stubs/tbs.c
