#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AAR libraries that target/aar holds on the
# class paths, and makes R and target/resources.ap_ with Debian's aapt, for the build and Robolectric.
set -e
T=target
res=() pkgs=""
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    rm -rf $out/META-INF
    [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
  done
done
# Some AARs ship R classes of their own; the R that aapt makes below must win.
find $T/classes \( -name R.class -o -name 'R$*.class' \) -delete
mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zaltetec.feynf\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
