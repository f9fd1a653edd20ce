# Maven's build step; $1: jetifier's class path.
set -e
T=$PWD/target
A=$T/aar
mkdir -p $A $T/gen $T/vb $T/classes/com/android/tools
cat > $T/J.java <<E
import com.android.tools.build.jetifier.processor.*;
class J { public static void main(String[] a) { Processor.Companion.createProcessor3(com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null).transform(java.util.Set.of(new FileMapping(new java.io.File(a[0]), new java.io.File(a[1]))), true); } }
E
for f in $T/dependency/*.aar; do
  n=$A/$(basename $f .aar)
  [[ $n == */appintro* ]] && java -cp "$1" $T/J.java $f $n.aar && f=$n.aar
  unzip -qo $f -d $n
  unzip -qo $n/classes.jar -d $T/classes
  [ -d $n/res ] && S="$S -S $n/res"
  P=$P:$(grep -o 'package="[^"]*' $n/AndroidManifest.xml | cut -c10-)
done
sed -i 's/<id name/<item type="id" name/' $A/*/res/values*/*.xml
R=$(sed -n '/firebase.components:/{s/^ */<meta-data /;N;p}' $A/*/AndroidManifest.xml | tr -d '\n')
sed "s#</application>#<service android:name=\"com.google.firebase.components.ComponentDiscoveryService\">$R</service>&#" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt p -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/res.apk --extra-packages ${P:1}
{ echo "package com.obravik.app.databinding
import android.view.*
import android.widget.*
import com.obravik.app.R
class ActivityMainBinding(private val rootView: View) : androidx.viewbinding.ViewBinding {
override fun getRoot() = rootView
companion object { @JvmStatic fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null)) }"
sed -n 's#^<\(\w*\) android:id="@+id/\(\w*\)".*#val \2: \1 = rootView.findViewById(R.id.\2)!!#p' src/main/res/layout/activity_main.xml | sed ':a;s/^\(val [a-zA-Z]*\)_\(.\)/\1\u\2/;ta'
echo "}"; } > $T/vb/ActivityMainBinding.kt
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
echo android_resource_apk=$T/res.apk > $T/classes/com/android/tools/test_config.properties
