#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied to target/android-libraries (their classes go
# into target/classes, where javac, kotlinc and surefire all see them), compiles the app's, the
# libraries' and Capacitor's resources with Debian's aapt into one resource package with an R
# class for every library package, and tells Robolectric where the package, manifest and assets
# are. Maven runs it from the project directory; its argument is Capacitor's src/main.
set -euo pipefail
capacitor=$1
target=target
unpacked=$target/unpacked
rm -rf "$unpacked" "$target/generated-sources/r" "$target/assets"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/assets" \
  "$target/test-classes/com/android/tools"

resources=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android
for library in "$target"/android-libraries/*; do
  case "$library" in
    *.jar) unzip -qo "$library" -d "$target/classes" ;;
    *.aar)
      dir=$unpacked/$(basename "$library" .aar)
      unzip -qo "$library" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
      done
      if [ -d "$dir/res" ]; then
        # This aapt knows API 29: it lacks android:lStar and the short form of an id item.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' \
          -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        resources+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      fi ;;
  esac
done

cp -r "$capacitor/assets/." src/main/assets/. "$target/assets"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" -A "$target/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
# The committed R classes stay the R of the com.cynelin packages.
rm -rf "$target/generated-sources/r/com/cynelin"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.cynelin.businesscardscanner
PROPERTIES
