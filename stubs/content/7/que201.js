[
 {
  "que": "A body of mass 2 kg has an acceleration of 3 m/s^2. The net force on it is",
  "c1": "1.5 N",
  "c2": "5 N",
  "c3": "0.67 N",
  "c4": "6 N",
  "tag": "",
  "hint": "Use Newton's second law.",
  "exp": "F = ma = 2 x 3 = 6 N.",
  "ans": "6 N",
  "qid": 1031
 },
 {
  "que": "The SI unit of impulse is",
  "c1": "N s",
  "c2": "N m",
  "c3": "J/s",
  "c4": "kg m/s^2",
  "tag": "",
  "hint": "Impulse is force multiplied by time.",
  "exp": "Impulse = F x t, so its unit is N s.\\nIt equals the change in momentum (kg m/s).",
  "ans": "N s",
  "qid": 1032
 },
 {
  "que": "The inertia of a body depends on its",
  "c1": "Velocity",
  "c2": "Mass",
  "c3": "Shape",
  "c4": "Colour",
  "tag": "",
  "hint": "A heavier body is harder to start or stop.",
  "exp": "Mass is the measure of inertia.",
  "ans": "Mass",
  "qid": 1033
 }
]
