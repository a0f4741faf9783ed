// The CDN stand-in's sample script (stubs/cdn) for the style blue.
var skin = "blue";
