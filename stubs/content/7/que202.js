[
 {
  "que": "The kinetic energy of a 4 kg body moving at 5 m/s is",
  "c1": "20 J",
  "c2": "100 J",
  "c3": "50 J",
  "c4": "10 J",
  "tag": "",
  "hint": "KE = mv^2/2",
  "exp": "KE = 1/2 x 4 x 5^2 = 50 J.",
  "ans": "50 J",
  "qid": 1041
 },
 {
  "que": "The work done by a force acting perpendicular to the displacement is",
  "c1": "Maximum",
  "c2": "Negative",
  "c3": "Equal to the force",
  "c4": "Zero",
  "tag": "",
  "hint": "W = Fs cos(theta)",
  "exp": "cos 90 = 0, so W = 0.",
  "ans": "Zero",
  "qid": 1042
 },
 {
  "que": "One kilowatt-hour is equal to",
  "c1": "3.6 x 10^6 J",
  "c2": "3.6 x 10^3 J",
  "c3": "1000 J",
  "c4": "3600 J",
  "tag": "",
  "hint": "1 kW = 1000 W and 1 h = 3600 s.",
  "exp": "1 kWh = 1000 W x 3600 s = 3.6 x 10^6 J.",
  "ans": "3.6 x 10^6 J",
  "qid": 1043
 }
]
