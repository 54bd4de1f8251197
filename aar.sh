set -e
cd target/aar
for a in *.aar; do unzip -qo $a -d ${a%.aar}; unzip -qo ${a%.aar}/classes.jar -d ../classes; done
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/format="[a-z|]*" name="android:/name="android:/g' -e 's|"@id/|"@+id/|g' */res/*/*.xml
mkdir -p ../r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../../src/main/res $(printf -- '-S %s ' */res) -J ../r -F ../res.apk \
 --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)
javac -nowarn -d ../classes $(find ../r -name R.java)
